package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependGroupOnSuccess3 implements Messages.ValueCallback2<Messages.Group> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependGroupOnSuccess3(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Group group) {
        ArrayList arrayList = this.list;
        // The group is prepended to the constructor's list: [a, b] becomes [group, a, b], which is
        // then sent as the reply.
        arrayList.add(0, group);
        this.reply.reply(this.list);
    }
}
