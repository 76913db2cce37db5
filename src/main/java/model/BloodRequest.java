package model;

/**
 * One blood request sent to this user, with the requester's details. getId gives the request id,
 * which the response call sends.
 */
public class BloodRequest {
    public int id;
    public String userId, imei, name, bgp, age, dob, mob, altNo, email, state, dist, taluk, about, gender;
    public String reqId, reqMsg, reqBy, reqTo, reqTime, status, statusChangeTime, reply, reqIsActive;
    public boolean accepted;

    public BloodRequest(int id, String userId, String imei, String name, String bgp, String age, String fd_dob,
                        String mob, String alt_no, String email, String state, String dist, String taluk, String about,
                        String gender, String req_id, String req_msg, String req_by, String req_to, String req_time,
                        String status, String time_of_status_change, String reply_by_donor, String req_is_active) {
        this.id = id;
        this.userId = userId;
        this.imei = imei;
        this.name = name;
        this.bgp = bgp;
        this.age = age;
        this.dob = fd_dob;
        this.mob = mob;
        this.altNo = alt_no;
        this.email = email;
        this.state = state;
        this.dist = dist;
        this.taluk = taluk;
        this.about = about;
        this.gender = gender;
        this.reqId = req_id;
        this.reqMsg = req_msg;
        this.reqBy = req_by;
        this.reqTo = req_to;
        this.reqTime = req_time;
        this.status = status;
        this.statusChangeTime = time_of_status_change;
        this.reply = reply_by_donor;
        this.reqIsActive = req_is_active;
    }

    public String getId() {
        return reqId;
    }

    public String getName() {
        return name;
    }

    public String getBloodGroup() {
        return bgp;
    }

    public String getAge() {
        return age;
    }

    public String getDateOfBirth() {
        return dob;
    }

    public String getMobile() {
        return mob;
    }

    public String getAltMobile() {
        return altNo;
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

    public String getRequest() {
        return reqMsg;
    }

    public String getRequestTime() {
        return reqTime;
    }

    public String getRequestStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReplyDate() {
        return statusChangeTime;
    }

    public void setStatusChangeTime(String statusChangeTime) {
        this.statusChangeTime = statusChangeTime;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
