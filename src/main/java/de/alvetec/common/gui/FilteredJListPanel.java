package de.alvetec.common.gui;

import de.alvetec.pedigree.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
 * This class combines a {@link FilteredJList}, based on {@link FilteredListModel}, with a DocumentListener such that the value of a
 * JTextComponent automatically filters the list.
 */
public class FilteredJListPanel<T> extends JPanel implements DocumentListener, KeyListener {

  protected FilteredJList<T> filteredList;
  protected JTextField searchField;
  protected boolean caseSensitive = false;
  protected boolean beginsWith = false;
  protected String listSeparator = null;

  /**
   * Create the panel and feed it with the source model.
   * @param sourceModel The model to display, typically a SortedListModel or DefaultListModel
   */

  public FilteredJListPanel(ListModel<T> sourceModel) {
    super();
    setLayout(new BorderLayout());

    // The source model is always wrapped, so getModel() returns the filtered view and
    // getListModel() returns the unfiltered source.
    filteredList = new FilteredJList<T>(sourceModel);
    // Single selection is the default. setListSeparator switches to multiple intervals.
    filteredList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    add(new JScrollPane(filteredList), BorderLayout.CENTER);

    searchField = new JTextField();
    searchField.setFont(searchField.getFont().deriveFont(Font.ITALIC));
    TextPrompt searchPrompt = new TextPrompt(Strings.get("Search"), searchField);
    searchPrompt.changeAlpha(0.5f);
    searchPrompt.changeStyle(Font.ITALIC);
    // Every insert, remove or change in the text refilters the list, and each refilter clears the
    // selection.
    searchField.getDocument().addDocumentListener(this);
    add(wrapSearchField(searchField), BorderLayout.NORTH);

    // The search field handles Down (focus moves to the list) and Enter. The list handles only
    // Enter itself.
    searchField.addKeyListener(this);
    filteredList.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          handleEnter();
      }
    });
    filteredList.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Only a left double-click counts as Enter. Single clicks just select.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
          handleEnter();
      }
    });

  }

  /**
   * Allows custom wrapping of the search field/textfield
   *
   * @param searchField
   * @return Component that should be used as a replacement for the search field when adding it to the panel
   */
  protected Component wrapSearchField(JTextField searchField) {
    return searchField;
  }


  /**
   * Enable or disable case sensitive matching of the search term.
   */
  public void setCaseSensitive(boolean _caseSensitive) {
    this.caseSensitive = _caseSensitive;
    filter();
  }


  /**
   * Restrict search results to those which begin with the search term.
   * By default, the search allows searching for substrings in the middle of a string.
   * With beginsWith, only match strings that begin with the search expressions.
   * @param _beginsWith true to "lock" search to string beginnings, false for substring matches
   */
  public void setBeginsWith(boolean _beginsWith) {
    this.beginsWith = _beginsWith;
    filter();
  }


  /**
   * Use the given delimiter when filtering and retrieving values. This also implies multiple interval selection.
   * To get the values, use the {@link #getSearchTerms} method rather than {@link JTextField#getText()}
   * @param listSeparator the separator, or null for no delimited list
   */
  public void setListSeparator(String listSeparator) {
    this.listSeparator = listSeparator;
    // Passing null leaves the current selection mode as it is. It does not return to single
    // selection.
    if(listSeparator != null)
      filteredList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }

  /**
   * Returns the currently selected item or, if there are no choices left, the only item in the list.
   * @return The entry that is selected
   */

  public T getSelectedItem() {
    // With exactly one visible row, that row is returned even if it is not selected. With no rows,
    // the result is null.
    if (filteredList.getModel().getSize() == 1)
      return filteredList.getModel().getElementAt(0);
    else if (filteredList.getModel().getSize() == 0)
      return null;
    else
      return filteredList.getSelectedValue();
  }
  
  public ArrayList<T> getSelectedItems() {
    ArrayList<T> l = new ArrayList<T>();
    // In list mode with nothing selected, every row that passes the filter is returned. For
    // example, 3 visible rows and no selection gives all 3.
    if(listSeparator != null && filteredList.isSelectionEmpty()) {
      for(int i=0; i<filteredList.getModel().getSize(); i++)
        l.add(filteredList.getModel().getElementAt(i));
    } else if (filteredList.getModel().getSize() == 1) {
      l.add(filteredList.getModel().getElementAt(0));
      return l;
    } else if (filteredList.getModel().getSize() == 0) {
      return l;
    } else {
      l.addAll(filteredList.getSelectedValuesList());
    }
    return l;
  }



  /**
   * Return the ListModel this widget is using.
   *
   * Note: If filtering was enabled, this is the source model this panel was/will be filtering from.
   * @return The ListModel that was passed to the constructor
   */
  public ListModel<T> getListModel() {
    return filteredList.getSourceModel();
  }

  /**
   * Get the ListSelectionModel from the FilteredJList
   */
  public ListSelectionModel getSelectionModel() {
    return filteredList.getSelectionModel();
  }


  /**
   * Directly sets the list selection mode.
   * @see ListSelectionModel#setSelectionMode(int)
   * @param selectionMode
   */
  public void setSelectionMode(int selectionMode) {
    // Calling this after setListSeparator overrides the multiple-interval mode it set.
    filteredList.setSelectionMode(selectionMode);
  }

  /**
   * insertUpdate, removeUpdate and changedUpdate all refilter from the full text.
   */
  public void insertUpdate(DocumentEvent e) {
    filter();
  }

  /**
   * Set the {@link ListCellRenderer} to use for rendering the values in the underlying {@link JList}.
   * @param lcl The ListCellRenderer to user
   */
  public void setCellRenderer(ListCellRenderer<? super T> lcl) {
    filteredList.setCellRenderer(lcl);
  }


  /**
   * Return array of search terms
   */
  public ArrayList<String> getSearchTerms() {
    String query = searchField.getText();
    String[] _query;
    // The separator is a regex for String.split, and trailing empty terms are dropped. For
    // example, "a,b," with "," gives [a, b].
    if(listSeparator != null)
      _query = query.split(listSeparator);
    else
      _query = new String[] {query};
    return new ArrayList<String>(Arrays.asList(_query));
  }

  /**
   * Add a listener for when the selection in the list changes.
   * @param listener The listener to notify
   */
  public void addListSelectionListener(ListSelectionListener listener) {
    filteredList.addListSelectionListener(listener);
  }

  /**
   * Filter the list with the given text. By default, case insensitive.
   */
  protected void filter() {
    String query = searchField.getText();

    // The query is uppercased here and each element's toString() in accept, so the comparison
    // ignores case.
    if (! caseSensitive)
      query = query.toUpperCase();

    Pattern _queryPattern;
    String _queryString;
    // Multi-term mode applies only when a separator is set and the text actually contains it.
    // Otherwise the whole text is one substring query.
    if(listSeparator != null && query.matches(".*"+listSeparator+".*")) {
      // search terms are matched literally
      _queryPattern = Pattern.compile("[\\s]+(" + Arrays.asList(query.split(listSeparator)).stream().map(Pattern::quote).collect(Collectors.joining("|")) + ")[\\s]+");
      _queryString = null;
    } else {
      _queryPattern = null;
      _queryString = query;
    }

    // The filter keeps this query but reads caseSensitive and beginsWith at match time. That is
    // why both setters call filter() again.
    filteredList.setFilter(new FilteredListModel.Filter<T>() {

      public boolean accept(T element) {
        String tgt = element.toString();
        if (! caseSensitive)
          tgt = tgt.toUpperCase();

        if(_queryPattern != null) {
          // The element text is padded with spaces so terms at its start or end still meet the
          // whitespace around the pattern.
          return _queryPattern.matcher(" "+tgt+" ").find();

        } else if(_queryString != null) {
          // beginsWith applies only to single-term queries. Multi-term queries always match whole
          // whitespace-separated words. An empty query accepts every element.
          if (beginsWith)
            return tgt.startsWith(_queryString);
          else
            return tgt.contains(_queryString);

        } else {
          return true;
        }
      }
    });
  }

  public void removeUpdate(DocumentEvent e) { filter(); }
  public void changedUpdate(DocumentEvent e) { filter(); }

  /**
   * Forwards to {@link JList#setSelectedValue(Object, boolean)}
   *
   * @param o
   * @param b
   */
  public void setSelectedValue(Object o, boolean b) {
    filteredList.setSelectedValue(o, b);
  }


  /**
   * clear filter and selection
   */
  public void clearSelection() {
    // This removes the filter and, through FilteredJList.setFilter, the selection. The search text
    // stays, so the next edit filters again.
    filteredList.setFilter(null);
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_DOWN)
      filteredList.requestFocus();
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
      handleEnter();
  }

  public FilteredJList<T> getFilteredList() {
    return filteredList;
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public boolean requestFocusInWindow() {
    // Focus goes to the search field, so typing filters at once.
    return searchField.requestFocusInWindow();
  }

  /**
   * Called when the user presses the ENTER key or double-clicks on an element in the list.
   * Does nothing. Override.
   */
  public void handleEnter() {
    // do nothing. override.
  }

  /**
   * Select rows (JList indices) in the filteredList.
   */
  public void setSelectedIndices(int[] selection) {
    // Indices refer to the filtered rows. An empty array clears the selection, because
    // JList.setSelectedValue with null clears it.
    if(selection.length == 0) {
      setSelectedValue(null, false);
    } else {
      filteredList.setSelectedIndices(selection);
      // Only the last given index is scrolled into view.
      filteredList.ensureIndexIsVisible(selection[selection.length-1]);
    }
  }
}
