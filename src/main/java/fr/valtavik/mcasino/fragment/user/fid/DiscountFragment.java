/*
 * Declares an abstract fragment type that also handles view clicks and adds no members of its own.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.view.View;

import fr.valtavik.mcasino.fragment.parent.CasinoFragment;

public abstract class DiscountFragment extends CasinoFragment implements View.OnClickListener{
}
