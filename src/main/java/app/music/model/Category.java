package app.music.model;

/**
 * One catalogue category (a tab of the online music list).
 */
public class Category {
    /**
     * id and name are public; the setters and the getter only mirror them.
     */
    public String id;
    public String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
