package com.apptimize;

/** A container inside an experiment; a device override decides it alone. */
interface SecondaryContainer extends ExperimentContainer {
}
