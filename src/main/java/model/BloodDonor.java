/*
 * Holds one donor as public fields set once by the constructor, plus the state of a request made
 * to that donor, which starts empty and is filled later through the setters. Several getters
 * return a field under a plainer name: getPlace returns dist, getLocality returns taluk,
 * getRequest returns requestMessage and getReplyDate returns statusChangeTime. BloodRequest reuses
 * the same request fields and overrides getId. Code that calls getId therefore gets a user id for
 * a donor but a request id for a received request.
 */
package model;

/**
 * One donor row of the blood bank search, also used for the requests made by this user. getId
 * gives the donor's user id, which the request calls send. The request fields stay null until a
 * request is attached.
 */
public class BloodDonor {
    /**
     * id is the numeric row id from the constructor; getId returns userId instead, so this value
     * is read only through the field.
     */
    public int id;
    public String userId, imei, name, age, dob, bgp, mob, altNo, email, state, dist, taluk, about, gender, isPublic;
    /**
     * Starts false, as Java sets a boolean field, until setRequested changes it.
     */
    public boolean requested;
    /**
     * All five start null; the setters fill them, or the BloodRequest constructor writes them
     * directly.
     */
    public String requestStatus, requestTime, requestMessage, replyByDonor, statusChangeTime;

    public BloodDonor(int id, String userId, String imei, String name, String age, String dob, String bgp, String mob,
                      String altNo, String email, String state, String dist, String taluk, String about, String gender,
                      String isPublic) {
        this.id = id;
        this.userId = userId;
        this.imei = imei;
        this.name = name;
        this.age = age;
        this.dob = dob;
        this.bgp = bgp;
        this.mob = mob;
        this.altNo = altNo;
        this.email = email;
        this.state = state;
        this.dist = dist;
        this.taluk = taluk;
        this.about = about;
        this.gender = gender;
        this.isPublic = isPublic;
    }

    public String getId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getDateOfBirth() {
        return dob;
    }

    public String getBloodGroup() {
        return bgp;
    }

    public String getMobile() {
        return mob;
    }

    public String getAltMobile() {
        return altNo;
    }

    public String getEmail() {
        return email;
    }

    public String getState() {
        return state;
    }

    public String getPlace() {
        return dist;
    }

    public String getLocality() {
        return taluk;
    }

    public String getAbout() {
        return about;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The is_public value as sent by the server: "1" shows the contact details.
     */
    public String getShowContact() {
        return isPublic;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * The getter and setter names differ (getRequest, setRequestMessage), but both use
     * requestMessage.
     */
    public String getRequest() {
        return requestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public String getRequestReply() {
        return replyByDonor;
    }

    public void setReplyByDonor(String replyByDonor) {
        this.replyByDonor = replyByDonor;
    }

    public String getReplyDate() {
        return statusChangeTime;
    }

    public void setStatusChangeTime(String statusChangeTime) {
        this.statusChangeTime = statusChangeTime;
    }
}
