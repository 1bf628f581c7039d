package unnamed;

/**
 * Listener type AppRater hands to RateDialogFactory for the rating dialog's buttons.
 */
public interface RateClickListener {
}
