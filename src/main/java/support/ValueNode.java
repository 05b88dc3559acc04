package support;

// One value in a toString chain. kind and named are the caller's labels for it, kept as given.
public final class ValueNode {
    public final int kind;
    public final boolean named;
    public Object value;
    /**
     * The next node in the chain, or null at the end.
     */
    public Object next;

    public ValueNode(int kind, boolean named) {
        this.kind = kind;
        this.named = named;
    }
}
