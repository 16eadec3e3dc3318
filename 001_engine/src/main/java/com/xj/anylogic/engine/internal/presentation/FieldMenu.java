package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.presentation.Presentation;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Builds a menu with all matching fields of the current presentation panel's presentable.
 * @param <T> Field type to search for.
 */
public abstract class FieldMenu<T> implements ActionListener
{

	/**
	 * Display name of the menu item with associated field name.
	 * If name is ambiguous (two or more fields of same type with same description)
	 * then fieldName is used for secondary sorting.
	 */
	private static final class FieldMenuItem extends JMenuItem implements Comparable
	{
		private static final long serialVersionUID = 2328685964799872763L;

		public FieldMenuItem(String displayName, String fieldName)
		{
			super(displayName);
			this.fieldName = fieldName;
		}

		/**
		 * Every tie is broken in turn so that distinct items rarely compare equal. Items that
		 * compare equal would replace each other as keys in the TreeMap. Identity hash is the last
		 * resort.
		 */
		private int compareWith(FieldMenuItem other)
		{
			int retval =  getText().compareToIgnoreCase(other.getText());	// compare without case first
			if (retval == 0) retval =  getText().compareTo(other.getText());// then compare with case
			if (retval == 0) retval = fieldName .compareTo(other.fieldName);// same description? then compare by field name
			if (retval == 0) retval = Double.compare(System.identityHashCode(this), System.identityHashCode(other));// sort fields with the same name by hashCode (we don't know these fields)
			return retval;
		}

		@Override
		public final String toString()
		{
			return getText();
		}

		/**
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public final int compareTo(Object other_)
		{
			return compareWith((FieldMenuItem)other_);
		}

		private final String fieldName;
	}

	private final Presentation presentation;
	private Presentable presentable = null;
	private final Class<T> type;
	/**
	 * Sorted by display text, so menu and dialog list fields alphabetically.
	 */
	private final SortedMap<FieldMenuItem, Field> fieldItems = new TreeMap<FieldMenuItem, Field>();
	private String title;

	/**
	 * @param type Field type to search.
	 * @param title Menu/button title if menu is too big.
	 * @param presentation Current presentation.
	 * @param presentable Current presentable.
	 */
	@SuppressWarnings("unchecked")
	public FieldMenu(Class<T> type, String title, Presentation presentation, Presentable presentable)
	{
		this.type = type;
		this.title = title;
		this.presentation = presentation;
		this.presentable = presentable;

		fieldItems.clear();
		Class clazz = presentable.getClass();
		// Empty for the concrete class. Fields found in superclasses get a " (SimpleName)" suffix
		// naming the next class scanned.
		String comment = "";
		// The constructor dereferences presentable, so it needs a non-null one. The walk stops
		// before Presentable, so fields declared there are not scanned.
		while (!clazz.equals(Presentable.class))
		{
			for (Field field : clazz.getDeclaredFields())
			{
				if (type.isAssignableFrom(field.getType()))
				{
					String displayName = null;
					try
					{
						// Accessibility is restored in finally, even when the field is rejected
						// via continue.
						boolean oldAccessible = field.isAccessible();
						field.setAccessible(true);
						try
						{
							Object o = field.get(presentable);
							if (!accepts((T)o))
								continue;
							displayName = describe((T)o);
						}
						finally
						{
							field.setAccessible(oldAccessible);
						}
					}
					catch (Throwable t)
					{
						// On failure displayName stays null, so the field is still listed under
						// its own name.
						ErrorReporter.report(t);
					}
					// Null or blank descriptions fall back to the Java field name.
					if (displayName == null || displayName.trim().length() == 0)
						displayName = field.getName();

					FieldMenuItem item = new FieldMenuItem(displayName + comment, field.getName());
					fieldItems.put(item, field);
					item.addActionListener(this);
				}
			}
			clazz = clazz.getSuperclass();
			comment = " (" + clazz.getSimpleName() + ")";
		}
	}

	/**
	 * @param object Field object.
	 * @return Field description, shown as displayed field name. Null if no description required.
	 */
	public String describe(T object)
	{
		return null;
	}

	/**
	 * Called with selected field contents.
	 * @param object Field selected.
	 */
	public abstract void select(T object);

	/**
	 * @param object Field object.
	 * @return True if field should be added to menu items. False otherwise.
	 */
	public boolean accepts(T object)
	{
		return true;
	}

	/**
	 * Populates a menu with items representing specific fields belonging to the presentable.
	 * If presentable is null, then does nothing.
	 * If popup menu does not fit on a single screen, "..." element appears, which calls a scroll
	 * list dialog.
	 * @param menu Menu or popup menu to add to.
	 */
	public final void populateMenu(JComponent menu)
	{
		if (presentable == null)
			return;
		// Used when headless or when screen insets cannot be obtained.
		int freeVerticalSpace = 736;
		if (!GraphicsEnvironment.isHeadless())
			try
			{
				// Free vertical space in smaller accounting for multiple monitor screen and taskbars.
				Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				Insets margin = Toolkit.getDefaultToolkit().getScreenInsets(presentation.getContainer().getGraphicsConfiguration());
				freeVerticalSpace = size.height - margin.top - margin.bottom;
			}
			catch (Exception e)	// in case GraphicsConfiguration is null
			{
			}
		for (FieldMenuItem item : fieldItems.keySet())
		{
			// Once the remaining space cannot take another item, a "..." entry is added. It opens
			// a dialog listing every field, including those already in the menu.
			int itemHeight = item.getPreferredSize().height;
			freeVerticalSpace -= itemHeight;
			if (freeVerticalSpace < itemHeight)
			{
				JMenuItem menuItem = new JMenuItem("...");
				menuItem.addActionListener(this);
				menu.add(menuItem);
				return;
			}
			else
			{
				menu.add(item);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The "..." entry is a plain JMenuItem, so it reaches the else branch.
		if (e.getSource() instanceof FieldMenuItem)
		{
			FieldMenuItem item = (FieldMenuItem)e.getSource();
			selectField(fieldItems.get(item));
		}
		else	// too little space in the menu
		{		// display all menu items in list dialog and prompt to select one
			JList list = new JList(new Vector<FieldMenuItem>(fieldItems.keySet()));
			list.setVisibleRowCount(16);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The first row is preselected so OK always has a value.
			list.setSelectedIndex(0);

			if (JOptionPane.showConfirmDialog(
					presentation.getContainer(), new Object[]{title, new JScrollPane(list)},
					Messages.selectFieldTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) ==
						JOptionPane.OK_OPTION)
			{
				Field field = fieldItems.get(list.getSelectedValue());
				if (field != null)
					selectField(field);
			}
		}
	}

	private void selectField(Field field)
	{
		// A click is ignored if the panel now shows a different presentable than the one the menu
		// was built for.
		if (presentable != presentation.getPanel().getPresentable())
			return;		// wrong presentable now
		if (field != null)
			try
			{
				// Accessibility is only changed when the field is not already accessible; failure
				// to change it is tolerated and the read is still tried.
				boolean madeAccessible = !field.isAccessible();
				if (madeAccessible)
				{
					try
					{
						field.setAccessible(true);
					}
					catch (Exception e)
					{
						madeAccessible = false;
					}
				}
				try
				{
					select((T)field.get(presentable));
				}
				finally
				{
					if (madeAccessible)
						field.setAccessible(false);
				}
			}
			catch (Exception e)
			{
				// Access errors go to stderr only; select is not called.
				System.err.println(String.format(Messages.fieldAccessErrorFormat, type.getCanonicalName(),
						field.getName(), presentable));
				e.printStackTrace();
			}
	}

	/**
	 * @return true is presentable has at least one field of the specified type with non-null value.
	 * @param type Searched type.
	 * @param presentable Presentable to search in.
	 * @param mustNotBeNull Ignored; fields with null value are never counted.
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasFieldOfType(Class<?> type, Presentable presentable, boolean mustNotBeNull)
	{
		if (presentable == null)
			return false;
		try
		{
			Class clazz = presentable.getClass();
			while (!clazz.equals(Presentable.class))
			{
				for (Field field : clazz.getDeclaredFields())
				{
					if (type.isAssignableFrom(field.getType()))
					{
						try
						{
							boolean oldAccessible = field.isAccessible();
							field.setAccessible(true);
							try
							{
								Object o = field.get(presentable);
								// Null-valued fields are skipped, whatever mustNotBeNull says.
								if (o == null)
									continue;
							}
							finally
							{
								field.setAccessible(oldAccessible);
							}
							// Returns at the first matching non-null field; the finally block has
							// already restored accessibility.
							return true;
						}
						catch (Throwable t)
						{
							ErrorReporter.report(t);
						}
					}
				}
				clazz = clazz.getSuperclass();
			}
		}
		catch (Exception e)
		{
			System.err.println(String.format(Messages.fieldSearchErrorFormat, type.getCanonicalName(),
					presentable,
					presentable .getClass() .getCanonicalName(),
					e.getMessage(), e.getClass() .getCanonicalName()));
		}
		return false;
	}
}
