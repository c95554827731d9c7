package dordaBex;

public class TestCase {

    /**
     * Public and unset by default; null until assigned.
     */
    public String Name;
    public String Description;
}
