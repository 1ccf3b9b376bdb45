package f.c.m;

/**
 * Stand-in for the React Native host's application type: a() hands out the application's host.
 */
public interface m {
    q a();
}
