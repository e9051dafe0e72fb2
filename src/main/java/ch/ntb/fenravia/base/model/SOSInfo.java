package ch.ntb.fenravia.base.model;

/**
 * Emergency contact read from the sos JSON: the SOS email and the SOS phone number. An empty
 * SOSInfo is ("", "").
 */
public class SOSInfo {

    private String email;
    private String phone;

    /**
     * @param email the SOS email address
     * @param phone the SOS phone number
     */
    public SOSInfo(String email, String phone) {
        // Stored as given; null is not replaced by "".
        this.email = email;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
