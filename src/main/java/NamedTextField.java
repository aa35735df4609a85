/*
 * A TextField with an empty label that pairs a fixed name with its current text, exposing both
 * through NameValueField's getName and getValue.
 */
import javax.microedition.lcdui.TextField;

/**
 * A text field that carries a name alongside its value.
 *
 */
public final class NamedTextField extends TextField implements NameValueField {
    private final String name;

    public NamedTextField( final String name, final String text, final int maxSize, final int constraints ){
        super( "", text, maxSize, constraints );
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return this.getString();
    }
}
