/*
 * Public string slot that starts empty rather than null.
 */
package unnamed;

/**
 * 保存String值
 */
public class StringValue {
    public String value = "";

}
