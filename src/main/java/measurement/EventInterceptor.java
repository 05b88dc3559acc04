package measurement;

// Marks the object the frontend keeps as its event interceptor (task type 9).
public interface EventInterceptor {
}
