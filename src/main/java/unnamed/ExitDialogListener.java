package unnamed;

/**
 * The choice made in the exit dialog of the reward card.
 */
public interface ExitDialogListener {
    void onExit();

    void onContinue();
}
