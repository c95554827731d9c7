package dordaBex;

public class UserSession {

    /**
     * Public and unset by default; null until assigned.
     */
    public String Username;
}
