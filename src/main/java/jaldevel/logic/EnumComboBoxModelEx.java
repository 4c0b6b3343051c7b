package jaldevel.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdesktop.swingx.combobox.ListComboBoxModel;

/**
 * A combo box model over a subset of an enum's constants, listed in declaration order. Like its
 * base class it accepts a selected item that is not in the list.
 */
public class EnumComboBoxModelEx<E extends Enum<E>> extends ListComboBoxModel<E> {

    public EnumComboBoxModelEx(Class<E> enumClass, Collection<E> values) {
        super(inDeclarationOrder(enumClass, values));
    }

    private static <E extends Enum<E>> List<E> inDeclarationOrder(Class<E> enumClass, Collection<E> values) {
        List<E> list = new ArrayList<E>();
        for (E value : enumClass.getEnumConstants()) {
            if (values.contains(value)) {
                list.add(value);
            }
        }
        return list;
    }
}
