/*
 * Wraps a list of ProcessInfo given at construction; getContent returns that same list.
 */
package unnamed;

import java.util.List;

public class ContentHolder {

    List<ProcessInfo> content ;

    public ContentHolder(List<ProcessInfo> content) {
        this.content = content;
    }

    public List<ProcessInfo> getContent() {
        return content;
    }
}
