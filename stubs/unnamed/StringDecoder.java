// Stand-in for the SDK's hidden-string decoder: it hands back its argument.
// The hidden strings are not decoded here and no plain text takes their place.
package unnamed;

public class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
