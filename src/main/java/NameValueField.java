/**
 * A form field that carries a name alongside its value.
 *
 */
public interface NameValueField {
    public String getName();
    public String getValue();
}
