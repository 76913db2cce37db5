/*
 * Adds a request id and an acceptance flag to a donor record for a request this user received. The
 * constructor fills the inherited request fields straight from its arguments, so the parent's
 * getters read them.
 */
package model;

/**
 * One blood request sent to this user, with the requester's details. getId gives the request id,
 * which the response call sends.
 */
public class BloodRequest extends BloodDonor {
    public String reqId;
    public boolean accepted;

    public BloodRequest(int id, String userId, String imei, String name, String bgp, String age, String fd_dob,
                        String mob, String alt_no, String email, String state, String dist, String taluk, String about,
                        String gender, String req_id, String req_msg, String req_by, String req_to, String req_time,
                        String status, String time_of_status_change, String reply_by_donor, String req_is_active) {
        // This constructor takes bgp before age, while the parent takes age first and bgp after
        // the date of birth, so the arguments are passed on reordered; isPublic is null.
        super(id, userId, imei, name, age, fd_dob, bgp, mob, alt_no, email, state, dist, taluk, about, gender, null);
        this.reqId = req_id;
        this.requestMessage = req_msg;
        this.requestTime = req_time;
        this.requestStatus = status;
        this.statusChangeTime = time_of_status_change;
        this.replyByDonor = reply_by_donor;
    }

    @Override
    public String getId() {
        return reqId;
    }

    /**
     * setStatus and setReply write through to the inherited fields, so getRequestStatus and
     * getRequestReply return the new values.
     */
    public void setStatus(String status) {
        setRequestStatus(status);
    }

    public void setReply(String reply) {
        setReplyByDonor(reply);
    }

    /**
     * accepted stays false until this is called.
     */
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
