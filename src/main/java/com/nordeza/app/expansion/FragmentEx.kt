/*
 * Wraps FragmentManager transactions so a lambda builds the steps and commit runs last;
 * showFragment uses this to swap which fragment is visible in one container.
 */
package com.nordeza.app.expansion

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * The lambda must return the transaction, since commit runs on that result.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) =
        beginTransaction().func().commit()

fun AppCompatActivity.showFragment(showFragment: Fragment,
                                   hideFragment: Fragment?,
                                   frameId: Int): Int {
        return supportFragmentManager.inTransaction {
            // Null means nothing is hidden yet, as on first display.
            if (hideFragment != null) {
                hide(hideFragment)
            }
            // Adding an already added fragment throws, so isAdded picks show alone over add then
            // show.
            if (showFragment.isAdded) {
                show(showFragment)
            } else {
                add(frameId, showFragment).show(showFragment)
            }
        }
    }
