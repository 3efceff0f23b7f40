package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependPhotoOnSuccess implements Messages.ValueCallback2<Messages.Photo> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependPhotoOnSuccess(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Photo photo) {
        ArrayList arrayList = this.list;
        // The photo goes in at index 0, ahead of the existing entries, so [a, b] becomes [photo,
        // a, b] and this same list is replied.
        arrayList.add(0, photo);
        this.reply.reply(this.list);
    }
}
