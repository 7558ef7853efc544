package setup

/**
 * The wizard's setup step: prepares the app (accounts, reminders and budget from bank SMS).
 */
interface SetupInteractor {
    suspend fun setupApp()
}
