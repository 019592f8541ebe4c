// Stand-in for the Kotlin standard library's Triple (outside code, read here through fields).
package plugin;

public class Triple {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
