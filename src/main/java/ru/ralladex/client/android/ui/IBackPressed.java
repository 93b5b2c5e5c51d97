/*
 * Lets a screen handle the back key itself; true means the press was consumed.
 */
package ru.ralladex.client.android.ui;

public interface IBackPressed {

    public boolean onBackPressed();
}
