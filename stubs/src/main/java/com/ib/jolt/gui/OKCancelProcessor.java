// Stand-in for the host's toolkit (com.ib.jolt): a part that takes part in a dialog's OK and Cancel. Not the host's code.
package com.ib.jolt.gui;

public interface OKCancelProcessor {
    void onOK();

    void onCancel();
}
