package com.elrotro.mgarden.by.download;

import com.elrotro.mgarden.utils.widget.DialogStage;

/**
 * The game's home screen, where the common package is updated.
 */
public class HomeScreen extends DialogStage {
}
