// Stand-in for Minecraft's Util: the platform, whose openUri only prints the link.
package net.minecraft;

public class Util {
    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        public void openUri(String uri) {
            // This only prints the link; Minecraft's Util opens it in the system browser.
            System.out.println("[host] would open " + uri);
        }
    }
}
