/*
 * Renders a value as one HTML element string with optional colspan and inline style attributes,
 * choosing the normal or alternate style by row parity. Instances never change: withColspan,
 * withFormatter and withStyle each return a copy with one setting replaced. The formatter turns
 * the value into the element body, and by default it uses toString and renders null as empty.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.Strings;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Immutable HTML elements.
 */
public class HtmlElement<T>
{
    private final String openTag;
    private final String closeTag;

    private final Function<T, String> formatter;
    private final CssStyle style;
    private final CssStyle altStyle;
    private final String colspan;

    HtmlElement(String tag, CssStyle style, CssStyle altStyle)
    {
        // The open tag is left without its closing bracket so attributes can be appended first;
        // for tag td the pair is "<td" and "</td>".
        this("<" + tag, "</" + tag + ">", HtmlElement::toText, style, altStyle, null);
    }

    private HtmlElement(String openTag, String closeTag, Function<T, String> formatter, CssStyle style, CssStyle altStyle, String colspan)
    {
        this.openTag = openTag;
        this.closeTag = closeTag;
        this.formatter = formatter;
        this.style = style;
        this.altStyle = altStyle;
        this.colspan = colspan;
    }

    public HtmlElement<T> withColspan(int colspan)
    {
        return new HtmlElement<>(openTag, closeTag, formatter, style, altStyle, String.valueOf(colspan));
    }

    public <K> HtmlElement<K> withFormatter(Function<K, String> formatter)
    {
        // Changing the formatter's input type changes the element's type parameter, so the copy
        // renders values of K.
        return new HtmlElement<>(openTag, closeTag, formatter, style, altStyle, colspan);
    }

    public HtmlElement<T> withStyle(CssStyle style)
    {
        // Both styles are set to the same value, so odd and even rows then render alike.
        return new HtmlElement<>(openTag, closeTag, formatter, style, style, colspan);
    }

    public String render(T t, boolean odd)
    {
        CssStyle style = odd ? this.altStyle : this.style;
        return renderWithStyle(t, style);
    }

    public List<String> renderAll(List<T> items, boolean odd)
    {
        // All items get the same odd flag, so alternating row styles needs one call per parity.
        return items.stream().map(s -> renderObject(odd, s)).collect(Collectors.toList());
    }

    public String renderWithStyle(T t, CssStyle style)
    {
        StringBuilder sb = new StringBuilder(64);
        sb.append(openTag);

        appendAttribute(sb, "colspan", colspan);
        // The style argument must not be null, since toCss is called on it directly.
        appendAttribute(sb, "style", style.toCss());

        sb.append(">");
        // The formatter output is appended as it is, so any markup it returns becomes part of the
        // HTML.
        sb.append(formatter.apply(t)).append(closeTag);
        return sb.toString();
    }

    static <K> void appendAttribute(StringBuilder sb, String attribute, K value)
    {
        String valueString = value == null ? null : value.toString();
        // An attribute whose value Strings.isWhitespace accepts is left out; colspan 3 appends '
        // colspan="3"'.
        if (!Strings.isWhitespace(valueString))
            sb.append(" ").append(attribute).append("=\"").append(valueString).append("\"");
    }

    @SuppressWarnings("unchecked")
    private String renderObject(boolean odd, Object s)
    {
        return render((T)s, odd);
    }

    private static String toText(Object object)
    {
        return object == null ? "" : object.toString();
    }
}
