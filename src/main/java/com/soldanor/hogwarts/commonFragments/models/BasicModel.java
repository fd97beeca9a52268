package com.soldanor.hogwarts.commonFragments.models;

/**
 * A name and id pair for spinners. ArrayAdapter shows toString(), the name, and finds a model
 * with getPosition(), which goes through equals(), so two models with the same id are equal.
 */
public class BasicModel {
    public String name;
    public String id;

    public BasicModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BasicModel)) return false;
        BasicModel that = (BasicModel) o;
        return id == null ? that.id == null : id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
