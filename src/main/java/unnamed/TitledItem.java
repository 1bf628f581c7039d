/*
 * Plain mutable holder pairing a title string with an integer type; unset fields stay null and 0.
 */
package unnamed;

public class TitledItem {
    private String title;
    private int type;

    public String getTitle(){
        return title;
    }
    public int getType(){
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(int type) {
        this.type = type;
    }

}
