package onboarding

import ru.dalretra.mobile.data.Preferences

/**
 * Where the onboarding keeps its state.
 */
interface OnboardingStore

/**
 * The onboarding state in the app preferences.
 */
class OnboardingPreferencesStore(private val preferences: Preferences) : OnboardingStore
