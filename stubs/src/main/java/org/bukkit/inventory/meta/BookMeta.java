// Stand-in for Bukkit's org.bukkit.inventory.meta.BookMeta: a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** A copy of the pages, first page first. */
    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
