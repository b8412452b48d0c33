/*
 * Builds the GUI wrapper tree for a form spec by reflection and keeps lookup maps for it. For each
 * spec of class X it loads GUIX from the GUI package and calls its static make. buildTree walks
 * the spec tree depth-first, storing each wrapper before visiting its children. Alongside the
 * spec-to-wrapper map, components are indexed by id and checkboxes are grouped by radio-group
 * name.
 */
package com.eldato.cnf.gui;

import android.util.Log;

import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Container;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.NativeFormsException;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.StringTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * set-up maps for all Spec <-> GUI components.
 */
public class GUIComponentFactory {

  /**
   * Component id to spec; a repeated id overwrites the earlier entry.
   */
  private HashMap<String, Component> componentsById;
  /**
   * Spec to wrapper; the lookup used by parent(), topForm() and child traversal.
   */
  private HashMap<Spec, GUIComponent> guiComponents;
  /**
   * Radio-group name to its checkboxes, in creation order.
   */
  private HashMap<String, List<CheckBox>> radioGroups;

  public GUIComponentFactory() {
    this.componentsById = new HashMap<String, Component>();
    this.guiComponents = new HashMap<Spec, GUIComponent>();
    this.radioGroups = new HashMap<String, List<CheckBox>>();
  }

  private <T extends GUIComponent> T createComponent(Spec spec, GUIViewDelegate viewDelegate) {
    GUIComponent be = null;
    // E.g. a CheckBox spec gives "com.eldato.cnf.gui.GUICheckBox".
    String simpleName = StringTools.unqualifiedName(spec.getClass());
    String beClassName = "GUI"+simpleName;
    String beFQN = GUIComponent.GUI_PACKAGE_NAME+"."+beClassName;
    try {
        Class beClass = Class.forName(beFQN);
        Method m = beClass.getMethod("make", Spec.class, GUIViewDelegate.class);
        // The receiver is null because make is static.
        be = (GUIComponent)m.invoke(null, new Object[]{spec, viewDelegate});
    } catch (ClassNotFoundException e) {
        // No GUI class exists for this spec type
        Log.i("ELDATO", "Skipping unimplemented class: "+simpleName);
    } catch(Exception e) {
        // Other reflective failures, including exceptions thrown inside make, are wrapped in
        // NativeFormsException.
        throw new NativeFormsException(e);
    }
    // Reached after a missing class too, so unimplemented components are still indexed by id and
    // radio group.
    if (spec instanceof Component) {
      Component comp = (Component) spec;
      this.componentsById.put(comp.id, comp);
      if (comp instanceof CheckBox) {
        CheckBox cb = (CheckBox) comp;
        final String radioGroup = cb.radioGroup;
        // Checkboxes with no radio group are not grouped.
        if (radioGroup != null) 
        {
          List<CheckBox> radioGroupList = this.radioGroups.get(radioGroup);
          if (radioGroupList == null) 
          {
            radioGroupList = new ArrayList<CheckBox>();
            this.radioGroups.put(cb.radioGroup, radioGroupList);
          }
          radioGroupList.add(cb);
        }
      }
    }

    return (T)be;
  }

  private <T extends GUIComponent> T buildTree(Spec spec, GUIViewDelegate viewDelegate) 
  {
    T comp = (T)createComponent(spec, viewDelegate);
    // A null wrapper leaves the spec unmapped and skips its whole subtree.
    if (comp != null) {
      // Stored before recursing so children's make can find their top form.
      guiComponents.put(spec, comp);
      if (spec instanceof Container) {
        Container spec2 = (Container)spec;
        for (Component spec3: spec2.children) {
          buildTree(spec3, viewDelegate);
        }
      }
    }
    return comp;
  }

  public GUIComponent get(Spec spec) {
    return this.guiComponents.get(spec);
  }

  public Component getComponent(String id) {
    return this.componentsById.get(id);
  }

  public Set<String> getComponentIDSet() {
    return this.componentsById.keySet();
  }

  public List<CheckBox> getRadioGroup(String name) {
    return this.radioGroups.get(name);
  }

  public GUIForm makeForm(Form spec, GUIViewDelegate viewDelegate) {
    return (GUIForm)buildTree(spec, viewDelegate);
  }

}
