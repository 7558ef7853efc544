package amount;

/**
 * Exposes a currency's code, id and display name.
 */
public interface Currency2 {
    String getCode2();

    String getId();

    String getName();
}
