/*
 * Holds an id and a name, with helpers that turn null into an empty string and test for null or
 * empty.
 */
package dordaBex;

public class ComponentEntity {

    public int Id;
    public String Name;

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String Empty(String value) {
        return value == null ? "" : value;
    }

    public boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
