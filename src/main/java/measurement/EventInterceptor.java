package measurement;

// Marks the object the frontend keeps as its event interceptor (job 9).
public interface EventInterceptor {
}
