/*
 * Wraps one Type chosen at construction; it has no getter and shows only through toString, e.g.
 * "RequestFailure{network}".
 */
package com.alvotro.network.request;

/**
 * Why an AlvotroRequest has no result: the reply could not be parsed, the network failed, or an
 * exception was thrown.
 */
public class RequestFailure {
    public enum Type {
        parse, network, exception
    }

    private Type type;

    public RequestFailure(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RequestFailure{" + type + "}";
    }
}
