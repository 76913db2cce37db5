package shakha;

import java.util.List;

/**
 * The members holding one responsibility. A lower seniority is listed first.
 */
public class ResponsibilityGroup {
    public int respId;
    public String respName;
    public int seniority;
    public List<ShakhaMember> members;

    public ResponsibilityGroup(int respId, String respName, int seniority, List<ShakhaMember> members) {
        this.respId = respId;
        this.respName = respName;
        this.seniority = seniority;
        this.members = members;
    }
}
