/*
 * Holds fixed composable lambdas that each draw one text or icon. They are created once at object
 * level, so every caller reuses the same instance instead of building a new lambda on each
 * composition. Each is made with composableLambdaInstance: its integer argument is the lambda's
 * key, and its false argument turns tracking off, since none of them captures outside state.
 */
package com.telrito.pioneer.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import com.telrito.pioneer.R

// Shared composable lambda instances used by the progress card's buttons, dialogs and menus.
object ComposableSingletons {

  /**
   * The three-type form takes a RowScope, the Composer and the change-flag Int, so it fits a slot
   * whose content lambda runs in a RowScope. The scope itself goes unused.
   */
  internal val dismissText: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
    -1262386576,
    false,
    @Composable { _: RowScope ->
      Text(
        text = "Dismiss",
      )
    }
  )

    /**
     * Same RowScope form as dismissText. Its key must stay distinct from every other instance
     * here.
     */
    internal val confirmText: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        -969697063,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "Confirm",
            )
        }
    )

    /**
     * The two-type form has no scope parameter, only the Composer and change flags, so it suits
     * plain content slots.
     */
    internal val moreOptionsIcon: Function2<Composer, Int, Any?> = composableLambdaInstance(
        280270364,
        false,
        @Composable {
            // Accessibility services announce this description for the icon.
            Icon(
                painter = painterResource(R.drawable.more_vert_24px),
                contentDescription ="More options",
            )
        }
    )

    internal val editText: Function2<Composer, Int, Any?> = composableLambdaInstance(
        1605068947,
        false,
        @Composable {
            Text(
                text = "Edit",
            )
        }
    )

    internal val deleteText: Function2<Composer, Int, Any?> = composableLambdaInstance(
        -745967556,
        false,
        @Composable {
            Text(
                text = "Delete",
            )
        }
    )

    internal val appIcon: Function2<Composer, Int, Any?> = composableLambdaInstance(
        -1788782105,
        false,
        @Composable {
            Icon(
                painter = painterResource(R.drawable.outline_exit_to_app_24),
                contentDescription = "app",
            )
        }
    )

    /**
     * Subtract and add use the RowScope form, like dismissText and confirmText.
     */
    internal val subtractIcon: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        402349250,
        false,
        @Composable { _: RowScope ->
            Icon(
                painter = painterResource(R.drawable.sharp_subtract_24),
                contentDescription = "Subtract",
            )
        }
    )

    internal val addIcon: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        1633626425,
        false,
        @Composable { _: RowScope ->
            Icon(
                painter = painterResource(R.drawable.sharp_add_24),
                contentDescription = "Add",
            )
        }
    )

}
