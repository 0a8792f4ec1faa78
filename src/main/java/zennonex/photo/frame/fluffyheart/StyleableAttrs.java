package zennonex.photo.frame.fluffyheart;

public class StyleableAttrs {
    public static class TextViewStyleables {
        public static final int[] MyTextView = {};
        public static final int[] MyMainTextView = {};
    }
}
