package unnamed;

/**
 * One player counter update: the player, the counter master and the amount to add.
 */
public final class PlayerCounterInfo {
    public int playerId;
    public String masterName;
    public int countDelta;
}
