package unnamed;

import java.util.List;

public class FarmRepository {

    private final Database repository;

    private Farm farm;

    public FarmRepository(Database repository)
    {
        this.repository = repository;
    }

    public Farm getFarm() {

        if (farm != null) return farm;

        final List<Farm> farms = repository.query(Farm.class, "SELECT * FROM Farm");

        if (farms.size() == 1)
            farm = farms.get(0);

        return farm;
    }
}
