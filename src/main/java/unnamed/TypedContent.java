/*
 * Serializable pair of a content string and an int type, each set independently through its
 * setter.
 */
package unnamed;

import java.io.Serializable;

public class TypedContent implements Serializable {
    private String content;
    private int type;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
