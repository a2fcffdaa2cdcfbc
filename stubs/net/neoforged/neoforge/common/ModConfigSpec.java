// Stand-in for NeoForge's ModConfigSpec: typed config values with comments and ranges, loaded from and written to a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final List<Object> nodes; // Section and ConfigValue entries in definition order
    private Path path;
    private boolean loaded;

    private record Section(List<String> path, String comment) {
    }

    private ModConfigSpec(List<Object> nodes) {
        this.nodes = nodes;
        for (Object node : nodes) {
            if (node instanceof ConfigValue<?> value) value.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host: reads the file, corrects invalid or missing values, and (re)writes it when needed. */
    public void load(Path path) {
        this.path = path;
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            boolean dirty = !Files.exists(path);
            try (CommentedFileConfig file = open(path)) {
                try {
                    file.load();
                } catch (ParsingException e) {
                    Path backup = path.resolveSibling(path.getFileName() + ".bak");
                    LOGGER.warn("Config file {} is not valid TOML ({}); backed up to {} and rewritten with defaults", path, e.getMessage(), backup);
                    Files.move(path, backup, StandardCopyOption.REPLACE_EXISTING);
                    file.clear();
                    dirty = true;
                }
                for (Object node : nodes) {
                    if (!(node instanceof ConfigValue<?> value)) continue;
                    Object raw = file.get(value.path);
                    Object fixed = value.corrector.apply(raw);
                    if (!Objects.equals(raw, fixed)) {
                        dirty = true;
                        if (raw != null && !(raw instanceof Number a && fixed instanceof Number b && a.doubleValue() == b.doubleValue())) {
                            LOGGER.warn("Incorrect key {} was corrected from {} to {}", String.join(".", value.path), raw, fixed);
                        }
                    }
                    value.value = fixed;
                }
                loaded = true;
                if (dirty) write(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: writes the current values (with comments) to the loaded file. */
    public void save() {
        if (path == null) return;
        try (CommentedFileConfig file = open(path)) {
            write(file);
        }
    }

    private static CommentedFileConfig open(Path path) {
        return CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
    }

    private void write(CommentedFileConfig file) {
        file.clear();
        for (Object node : nodes) {
            if (node instanceof Section section) {
                if (file.get(section.path) == null) file.set(section.path, file.createSubConfig());
                file.setComment(section.path, section.comment);
            } else if (node instanceof ConfigValue<?> value) {
                file.set(value.path, value.value);
                if (value.comment != null) file.setComment(value.path, value.comment);
            }
        }
        file.save();
    }

    public static class Builder {
        private final List<Object> nodes = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is ignored in this stub, unlike NeoForge's builder, which records it as the
         * entry's translation key for the config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            currentPath.addAll(Arrays.asList(name.split("\\.")));
            if (comment != null) nodes.add(new Section(List.copyOf(currentPath), takeComment(null)));
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment("Range: " + min + " ~ " + max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment("Range: " + min + " ~ " + max)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Function<Object, Object> corrector = raw -> raw instanceof List<?> list
                    ? new ArrayList<>(list.stream().filter(elementValidator).toList())
                    : defaultValue;
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null), corrector));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(nodes));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }

        private String takeComment(String extraLine) {
            String text = comment == null ? extraLine : extraLine == null ? comment : comment + "\n" + extraLine;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            nodes.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, Object> corrector; // raw file value -> valid value
        private ModConfigSpec spec;
        private Object value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, Object> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.corrector = corrector;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return (T) value;
        }

        /** Sets the value (corrected like a loaded one) and writes the file. */
        public void set(T newValue) {
            this.value = corrector.apply(newValue);
            if (spec != null) spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean ? raw : defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Integer || raw instanceof Long
                    ? (int) Math.max(min, Math.min(max, ((Number) raw).longValue()))
                    : defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n
                    ? Math.max(min, Math.min(max, n.doubleValue()))
                    : defaultValue);
        }
    }
}
