package com.elrotro.mgarden.ui;

public class AgreeProtocolActivity extends CourseCenterActivity {}
