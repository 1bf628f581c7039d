package unnamed;

/**
 * A piece of work that Worker$1 runs.
 */
interface Worker {
    void doWork();
}
