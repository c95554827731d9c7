package dordaBex;

public class Project {

    /**
     * Public and unset by default, so it stays null until assigned.
     */
    public String Name;
}
