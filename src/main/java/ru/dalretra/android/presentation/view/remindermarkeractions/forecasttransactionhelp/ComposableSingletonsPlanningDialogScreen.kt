/*
 * Holds shared composable lambdas: an empty centered full-width box, plus three state lambdas that
 * each show one planning state with an empty callback, each wrapped by a Surface lambda in the
 * theme's surface color.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object ComposableSingletonsPlanningDialogScreen {
	// Empty full-width box used as placeholder content
	var firstContent: @Composable () -> Unit = {
		Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {}
	}
	/**
	 * The empty callback makes the first state's actions do nothing. thirdContent reads this field
	 * each time it runs, so reassigning it changes what that surface shows.
	 */
	var secondContent: @Composable () -> Unit = {
		FirstPlanningState { }
	}
	// Surface hosting the first planning state
	var thirdContent: @Composable () -> Unit = {
		Surface(color = MaterialTheme.colorScheme.surface, content = secondContent)
	}
	/**
	 * Same pattern for the second state, which fifthContent wraps.
	 */
	var fourthContent: @Composable () -> Unit = {
		SecondPlanningState { }
	}
	// Surface hosting the second planning state
	var fifthContent: @Composable () -> Unit = {
		Surface(color = MaterialTheme.colorScheme.surface, content = fourthContent)
	}
	/**
	 * Same pattern for the third state, which seventhContent wraps.
	 */
	var sixthContent: @Composable () -> Unit = {
		ThirdPlanningState { }
	}
	// Surface hosting the third planning state
	var seventhContent: @Composable () -> Unit = {
		Surface(color = MaterialTheme.colorScheme.surface, content = sixthContent)
	}
}
