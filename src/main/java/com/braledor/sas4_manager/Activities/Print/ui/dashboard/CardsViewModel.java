/*
 * Empty ViewModel for the cards screen; it holds no state.
 */
package com.braledor.sas4_manager.Activities.Print.ui.dashboard;

import androidx.lifecycle.ViewModel;

public class CardsViewModel extends ViewModel {
}
