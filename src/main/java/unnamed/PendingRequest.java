package unnamed;

/**
 * A request of the Ralnevan API client that waits to be sent.
 */
final class PendingRequest {
}
