package com.solvirix.riskNav.view;

/** Callback that receives a value. */
interface Receiver<T> {

    /** Delivers a result. */
    void receive(T value);
}
