/*
 * Supplies Gson adapters for every Collection type, reading a JSON array into a freshly
 * constructed collection and writing a collection back as an array. create resolves the element
 * type and its adapter, and the constructor for the concrete collection. CollectionAdapter routes
 * each element through a RuntimeTypeAdapter built from these. When reading, input that is not an
 * array yields an empty collection instead of an error.
 */
package com.minonix.app.common.json.list;

import app.gson.runtime.RuntimeTypeAdapter;
import f.h.b.Gson;
import f.h.b.TypeAdapter;
import f.h.b.TypeAdapterFactory;
import f.h.b.a0.TypeToken;
import f.h.b.b0.JsonReader;
import f.h.b.b0.JsonToken;
import f.h.b.b0.JsonWriter;
import f.h.b.z.$Gson$Types;
import f.h.b.z.ConstructorConstructor;
import f.h.b.z.ObjectConstructor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<Collection> rawType = Collection.class;
        Class<? super T> rawTypeOfSrc = typeToken.getRawType();
        // Returning null lets Gson try its other factories for non-collection types.
        if (!rawType.isAssignableFrom(rawTypeOfSrc)) {  //如果不是Collection类型，则返回
            return null;
        }

        //获取集合元素实际类型
        Type elementType = $Gson$Types.getCollectionElementType(type, rawTypeOfSrc);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        // For interface types such as List, Gson's constructor supplies a default implementation.
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
        return new CollectionTypeAdapterFactory.CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
    }

    public static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionAdapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.elementAdapter = new RuntimeTypeAdapter<>(context, elementTypeAdapter, elementType);
            this.constructor = constructor;
        }

        @Override
        public Collection<E> read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();

            // The value is consumed so the reader stays aligned. JSON null, a scalar such as
            // "abc", or an object all become an empty collection, never null.
            if( peek==JsonToken.NULL || peek==JsonToken.STRING || peek==JsonToken.NUMBER || peek==JsonToken.BOOLEAN
                    || peek==JsonToken.BEGIN_OBJECT || peek==JsonToken.END_OBJECT ){
                in.skipValue(); //跳过非法字段
                return constructor.construct() ;  //不是合法List类型json，直接返回空集合
            }

            Collection<E> collection = this.constructor.construct();
            in.beginArray();

            while(in.hasNext()) {
                E instance = this.elementAdapter.read(in);
                collection.add(instance);
            }

            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // Writing keeps null as JSON null, even though reading maps null to an empty
            // collection.
            if(collection == null) {
                out.nullValue();
            } else {
                out.beginArray();
                Iterator<E> iterator = collection.iterator();

                while(iterator.hasNext()) {
                    E element = iterator.next();
                    this.elementAdapter.write(out, element);
                }

                out.endArray();
            }

        }
    }
}
