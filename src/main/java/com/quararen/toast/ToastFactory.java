package com.quararen.toast;

/** The toast maker ToastUtil uses; the application can replace it. */
public class ToastFactory {
    static SimpleToastImpl creator = new SimpleToastImpl();

    public static void setToastCreator(SimpleToastImpl toastCreator) {
        creator = toastCreator;
    }
}
