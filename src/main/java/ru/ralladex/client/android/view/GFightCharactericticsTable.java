/*
 * Table that inflates `gview_fight_characteristics` into itself and shows six integer
 * characteristics as text, set one by one or all from an array.
 */
package ru.ralladex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import ru.ralladex.client.android.R;

public class GFightCharactericticsTable extends TableLayout {
    
    private GTextView m_ar = null;
    
    /**
     * armor class 
     */
    private GTextView m_ac = null;
    
    /**
     * damage 
     */
    private GTextView m_dmg = null;
    
    private GTextView m_prev = null;
    
    /**
     * matk
     */
    private GTextView m_matk = null;
    
    /**
     * mres
     */
    private GTextView m_mres = null;

    public GFightCharactericticsTable(Context context) {
        super(context);
        
        init();
    }

    public GFightCharactericticsTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    private void init() {
        // Attaching to this view lets the `findViewById` calls below find the rows; every setter
        // depends on these lookups.
        LayoutInflater.from(getContext()).inflate(R.layout.gview_fight_characteristics, this, true);
        
        m_ar = (GTextView) findViewById(R.id.id_gview_fight_characteristics_ar);
        m_ac = (GTextView) findViewById(R.id.id_gview_fight_characteristics_ac);
        m_dmg = (GTextView) findViewById(R.id.id_gview_fight_characteristics_dmg);
        m_prev = (GTextView) findViewById(R.id.id_gview_fight_characteristics_prev);
        m_matk = (GTextView) findViewById(R.id.id_gview_fight_characteristics_matk);
        m_mres = (GTextView) findViewById(R.id.id_gview_fight_characteristics_mres);
    }
    
    public void setAR(int ar) {
        m_ar.setText(Integer.toString(ar));
    }
    
    public void setAC(int ar) {
        m_ac.setText(Integer.toString(ar));
    }
    
    public void setDmg(int ar) {
        m_dmg.setText(Integer.toString(ar));
    }
    
    public void setPrev(int ar) {
        m_prev.setText(Integer.toString(ar));
    }
    
    public void setMAtk(int ar) {
        m_matk.setText(Integer.toString(ar));
    }
    
    public void setMRes(int ar) {
        m_mres.setText(Integer.toString(ar));
    }
    
    /**
     * Needs at least six values, in the order of the setters called below; a shorter array throws
     * `ArrayIndexOutOfBoundsException`.
     */
    public void setCharacterictics(int[] finalValues) {
        setAR(finalValues[0]);
        setAC(finalValues[1]);
        setDmg(finalValues[2]);
        setPrev(finalValues[3]);
        setMAtk(finalValues[4]);
        setMRes(finalValues[5]);
    }
}
