// Stand-in for Minecraft's MutableComponent: text contents (literal or translated at read time) plus appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /** The translation with %s/%d (and %1$s) filled from args; the key itself when untranslated. */
    private String translate() {
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0, end = 0;
        while (m.find()) {
            out.append(template, end, m.start());
            end = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) {
                out.append('%');
                continue;
            }
            // %d is filled like %s here; the game supports only %s and %%, so a template with %d
            // comes back as the raw template there.
            if (!conv.equals("s") && !conv.equals("d")) return template;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return template;
            out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(template.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.literal, literal) && Objects.equals(c.key, key)
                && java.util.Arrays.equals(c.args, args) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
