/*
 * Carries one member's fields as public values set once by the constructor. ShakhaGroupAdapter
 * reads name, bgp, taluk, dist and mob, and adds mob to a row only when is_public equals 1; any
 * other value hides it.
 */
package shakha;

/**
 * One member of the user's shakha as listed by ente_shakha_lv.php.
 */
public class ShakhaMember {
    public int id;
    public String name, mob, email, state, taluk, dist, fd_mandal, fd_shakha, gender, bgp, fd_dob, about;
    public int is_public;

    public ShakhaMember(int id, String name, String mob, String email, String state, String taluk, String dist,
                        String fd_mandal, String fd_shakha, String gender, String bgp, String fd_dob, String about,
                        int is_public) {
        this.id = id;
        this.name = name;
        this.mob = mob;
        this.email = email;
        this.state = state;
        this.taluk = taluk;
        this.dist = dist;
        this.fd_mandal = fd_mandal;
        this.fd_shakha = fd_shakha;
        this.gender = gender;
        this.bgp = bgp;
        this.fd_dob = fd_dob;
        this.about = about;
        this.is_public = is_public;
    }
}
