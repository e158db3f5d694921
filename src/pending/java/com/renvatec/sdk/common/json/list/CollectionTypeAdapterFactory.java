/*
 * Builds adapters that read and write any Collection type as a flat array of elements. The factory
 * resolves the element type from the type token, gets that type's adapter from the context, wraps
 * it, and pairs it with a constructor for the concrete collection class. CollectionAdapter then
 * uses both for every element in each direction.
 */
package com.renvatec.sdk.common.json.list;

import f.l.b.b0.d_2;
import f.l.b.f_2;
import f.l.b.w;
import f.l.b.x;
import f.l.b.z.b_2;
import f.l.b.z.c_2;
import f.l.b.z.j_2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionTypeAdapterFactory implements x {
    public final c_2 constructorConstructor;

    public CollectionTypeAdapterFactory(c_2 constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> w<T> a(f_2 gson, f.l.b.a0.a<T> typeToken) {
        Type type = typeToken.b();
        Class<Collection> collectionClass = Collection.class;
        Class<? super T> rawType = typeToken.a();
        //如果type不是Collection类型的，则直接返回null
        if (!collectionClass.isAssignableFrom(rawType)) {
            return null;
        }
        //获取type里的泛型参数的类型
        Type elementType = b_2.a(type, rawType);
        //获取用该TypeToken对应的泛型的TypeAdapter实例
        w elementTypeAdapter = gson.a(f.l.b.a0.a.b(elementType));
        j_2 constructor = constructorConstructor.a(typeToken);
        w<T> result = new CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    public static final class CollectionAdapter<E> extends w<Collection<E>> {
        public final w<E> elementTypeAdapter;
        public final j_2<? extends Collection<E>> constructor;

        public CollectionAdapter(f_2 context, Type elementType,
                                 w<E> elementTypeAdapter,
                                 j_2<? extends Collection<E>> constructor) {
            // Element reads and writes go through this wrapper around the adapter looked up for
            // elementType, not through the looked-up adapter directly.
            this.elementTypeAdapter =
                    new f.o.a.c.m.d.a<E>(context, elementTypeAdapter, elementType);
            this.constructor = constructor;
        }

        @Override
        public Collection<E> a(f.l.b.b0.a in) throws IOException {
            f.l.b.b0.c_2 peek = in.q();
            // Input that is not an array is tolerated. For NULL, a scalar or an object token,
            // in.r() is called and the result of constructor.a() is returned with nothing added.
            if (peek == f.l.b.b0.c_2.NULL) {
                in.r();
                return constructor.a();
            }

            switch (peek) {
                case STRING:
                case NUMBER:
                case BOOLEAN:
                case BEGIN_OBJECT:
                case END_OBJECT:
                    in.r();
                    return constructor.a();
                // BEGIN_ARRAY and any other token fall through to the element reading below.
                case BEGIN_ARRAY:
                default:
            }

            Collection<E> collection = constructor.a();
            in.a();
            // Each element is read by the wrapped element adapter and added in input order until
            // in.g() returns false; in.a() and in.d() bracket the loop.
            while (in.g()) {
                collection.add(elementTypeAdapter.a(in));
            }
            in.d();
            return collection;


        }

        @Override
        public void a(d_2 out, Collection<E> collection) throws IOException {
            // A null collection is written through out.h() instead of an array. On reading, a NULL
            // token yields a constructed collection, not null.
            if (collection == null) {
                out.h();
                return;
            }

            out.a();
            for (E element : collection) {
                elementTypeAdapter.a(out, element);
            }
            out.c();
        }
    }
}
